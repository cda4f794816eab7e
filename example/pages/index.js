export default { name: 'index', render: () => 'Hello from the index page' };
